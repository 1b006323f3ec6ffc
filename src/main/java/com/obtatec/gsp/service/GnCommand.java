package com.obtatec.gsp.service;

/**
 * 交给GnBaseService执行的任务
 */
public interface GnCommand extends Runnable {
}
