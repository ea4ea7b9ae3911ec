/*
 * Stand-in for com.daasuu.bl.ArrowDirection of BubbleLayout (not the library): the side the
 * bubble's arrow points from.
 */
package com.daasuu.bl;

public enum ArrowDirection {
    LEFT,
    RIGHT,
    TOP,
    BOTTOM
}
