package com.gallenia.libs.cache;

/**
 * 文件缓存
 * */
public class FileCache extends Cache {
	
}
