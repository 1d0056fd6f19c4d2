package com.gallenia.libs.page;

/**
 * 页面上下文，启动PageIntent的一方
 */
public interface PageContext {

}
