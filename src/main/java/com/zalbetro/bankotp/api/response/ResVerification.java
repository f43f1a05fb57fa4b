package com.zalbetro.bankotp.api.response;

import app.network.ApiResponse;

public class ResVerification extends ApiResponse {}
