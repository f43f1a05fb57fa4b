package com.zalbetro.bankotp.application;

import app.text.StringDecoder;

public class AppSettings {
    public static String baseUrl = StringDecoder.decodeString(8);
    public static String language = StringDecoder.decodeString(9);
}
