package tw.com.valrolin.tpech.M17_Escort_Remind.BaseClass;

/**
 * Common part of the escort API replies (CGetRS, CAddRS). Gson fills the fields from the JSON keys
 * of the same name: isSuccess ("Y" on success) and message.
 */
public class CBaseRS implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private		String		isSuccess;
	private		String		message;

	// Constructor Definition
	public	CBaseRS(){	}


	// Public Function Definition

	public	String	getIsSuccess(){	return isSuccess;	}
	public	String	getMessage(){	return message;	}

}
