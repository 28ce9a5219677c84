/*
 * Holds the reply to an add request: the CBaseRS fields plus m_key, which Gson fills from the JSON
 * field with the same name.
 */
package tw.com.valrolin.tpech.M17_Escort_Remind.BaseClass;

public class CAddRS extends CBaseRS implements java.io.Serializable 
{
	private static final long serialVersionUID = 7340931729462242689L;
	private		String		m_key;

	// Constructor Definition
	public	CAddRS(){	}


	// Public Function Definition
	
	public	String	getM_key(){	return m_key;	}
	public	void	setM_key(String strM_key){	m_key = strM_key;	}

}
