/*
 * Callback contract with one method that receives a method name and a parameter string.
 */
package com.norsatia.yjzx;

public interface CSharpProxy
{
    //c#代理调用，java回调c#的方法 
    public void Proxy(String strMethod,String strParams);
}
