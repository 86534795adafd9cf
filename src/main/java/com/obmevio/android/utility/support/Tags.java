package com.obmevio.android.utility.support;

/**
 * 标签定义
 *
 */
public class Tags {
	/**
	 * 空标签
	 */
	public interface Tag {}
}
