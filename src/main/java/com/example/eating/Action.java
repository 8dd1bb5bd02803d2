/*
 * Callback that the timer invokes, either without arguments or with one.
 */
package com.example.eating;

interface Action {
    void run();

    void run(Object args);
}
