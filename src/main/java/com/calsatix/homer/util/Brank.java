package com.calsatix.homer.util;

/**
 * 由银行卡号的前几位（发卡行识别码）查发卡行
 */
public class Brank {

	/** 每项为 识别码, 银行名·卡种 */
	private static final String[][] BINS = {
		{"622202", "工商银行·借记卡"},
		{"621226", "工商银行·借记卡"},
		{"622848", "农业银行·借记卡"},
		{"622845", "农业银行·借记卡"},
		{"621700", "建设银行·借记卡"},
		{"622700", "建设银行·借记卡"},
		{"436742", "建设银行·借记卡"},
		{"621661", "中国银行·借记卡"},
		{"456351", "中国银行·借记卡"},
		{"622262", "交通银行·借记卡"},
		{"622588", "招商银行·借记卡"},
		{"621483", "招商银行·借记卡"},
		{"621799", "中国邮政储蓄银行·借记卡"},
	};

	/**
	 * 返回 "…银行·卡种"，最长的匹配识别码优先；没有匹配时返回 ""
	 */
	public static String getNameOfBank(String cardNo) {
		String name = "";
		int matched = 0;
		for (String[] bin : BINS) {
			if (cardNo.startsWith(bin[0]) && bin[0].length() > matched) {
				name = bin[1];
				matched = bin[0].length();
			}
		}
		return name;
	}
}
