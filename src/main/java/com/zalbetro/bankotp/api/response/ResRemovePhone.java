package com.zalbetro.bankotp.api.response;

import app.network.ApiResponse;

public class ResRemovePhone extends ApiResponse {}
