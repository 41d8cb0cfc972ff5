// Stand-in for the Weibo SDK's request error, which the request listeners name.
package com.weibo.net;

public class WeiboException extends Exception
{
}
