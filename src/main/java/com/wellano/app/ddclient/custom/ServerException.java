/*
 * Carries the server's message; getCode returns the same text that was given to the constructor.
 */
package com.wellano.app.ddclient.custom;

/**
 * 服务端返回的错误（内容为提示给用户的文字）
 */
public class ServerException extends Exception {

	private static final long serialVersionUID = 1L;

	private String code;

	public ServerException(String msg) {
		super(msg);
		this.code = msg;
	}

	public String getCode() {
		return code;
	}
}
