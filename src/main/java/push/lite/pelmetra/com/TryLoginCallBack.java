/*
 * Receives the final response code, response text and updated device once per try.
 */
package push.lite.pelmetra.com;

public interface TryLoginCallBack
{
   public void tryLoginComplete(int PostMessage,String responseString,LiveOO o);
}
