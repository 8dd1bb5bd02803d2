package com.example.eating;

/**
 * Movement directions; GameEngine treats top/bottom and left/right as opposite pairs.
 */
enum Dir {
    top,
    right,
    left,
    bottom
}
