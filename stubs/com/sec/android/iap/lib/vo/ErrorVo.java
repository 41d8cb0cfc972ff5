// Stand-in for Samsung IAP's result of a request (com.sec.android.iap.lib.vo.ErrorVo): a code (0 is none) and a text.
package com.sec.android.iap.lib.vo;

public class ErrorVo
{
	private final int errorCode;
	private final String errorString;

	public ErrorVo(int errorCode, String errorString)
	{
		this.errorCode = errorCode;
		this.errorString = errorString;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public String dump()
	{
		return "ErrorCode    : " + errorCode + "\nErrorString  : " + errorString;
	}
}
