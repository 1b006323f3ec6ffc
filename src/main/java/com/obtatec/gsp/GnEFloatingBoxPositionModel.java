/*
 * Corners where the floating button can start; GnCommonConfig defaults to LEFT_BOTTOM.
 */
package com.obtatec.gsp;

/**
 * 悬浮按钮的初始位置
 */
public enum GnEFloatingBoxPositionModel {
    LEFT_TOP, RIGHT_BOTTOM, LEFT_BOTTOM, RIGHT_TOP
}
