/*
 * Holds two strings fixed at creation through Create; String1 returns the first and String12 the
 * second.
 */
package dtct;

public class WfStringPair {

	public static WfStringPair Create(String str1,String str2)
	{
		WfStringPair obj = new WfStringPair(str1,str2);
		return obj;
	}
	///////////////////////
	private WfStringPair(String str1, String str2)
	{
		super();
		mStr1 = str1;
		mStr2 = str2;
	}
	private String mStr1;
	private String mStr2;
	// implementation
	public String String1(){return mStr1;}
	public String String12(){return mStr2;}
	
}
