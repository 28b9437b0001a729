/*
 * Random string keys: a UUID with its dashes removed, 32 lowercase hex characters.
 */
package yd.util.db;

import java.util.UUID;

/**
 * 主键生成
 */
public class KeyGen {

	/** 32位随机id（去掉横线的UUID） */
	public static String genUUID32() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
