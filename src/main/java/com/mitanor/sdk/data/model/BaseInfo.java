package com.mitanor.sdk.data.model;

/**
 * 通用基础信息类
 */
public class BaseInfo {
}
