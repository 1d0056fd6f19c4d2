/*
 * Mutable two-slot holder; both makePair overloads overwrite the two slots and return this for
 * chaining, and typed getters cast the stored objects.
 */
package cn.branovel.http.trade.data;

public class Pair 
{
	private Object m_obFirst = null;
	private Object m_obSecond = null;
	
	public Pair makePair( Object obFirst, Object obSecond )
	{
		m_obFirst = obFirst;
		m_obSecond = obSecond;
		
		return this;
	}
	
	public Pair makePair( int nFirst, String strSecond )
	{
		m_obFirst = new Integer( nFirst );
		m_obSecond = strSecond;
		
		return this;
	}
	
	public Object first()
	{
		return m_obFirst;
	}
	
	public Object second()
	{
		return m_obSecond;
	}
	
	public int firstInt() 
	{
		int nT = 0;
		if( m_obFirst != null )
		{
			// Casts, so a non-Integer first value throws ClassCastException; an unset one gives 0.
			nT = ( ( Integer ) m_obFirst ).intValue();
		}
		return nT;
	}
	
	public String secondString() 
	{
		return ( ( String ) m_obSecond );
	}
}
