/*
 * Callback taking the text Utils.getNetWorkInfo fetched, or an empty string when the fetch failed.
 */
package com.example.eating;

interface NetWorkHandle{
    void run(String info);
}
