package com.quadania.tw.utils;

/**
 * 日期时间选择框的工具(投票创建页只声明了它的字段, 选择由 DateTimePickerDialog 完成)
 */
public class DateTimePickDialogUtil {
}
