package com.car.util;

import java.util.regex.Pattern;

public class RegUtill {

	/** 车牌号：省份简称 + 发牌机关字母 + 5 位（新能源 6 位）字母或数字，末位可为挂/学/警/港/澳；不含 I、O */
	private static final Pattern CAR_NO = Pattern.compile(
			"^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼][A-Z][A-HJ-NP-Z0-9]{4,5}[A-HJ-NP-Z0-9挂学警港澳]$");

	public static boolean isCarNo(String carNo) {
		return carNo != null && CAR_NO.matcher(carNo).matches();
	}
}
