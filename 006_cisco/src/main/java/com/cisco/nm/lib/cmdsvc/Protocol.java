package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.util.enum_.Base;
import com.cisco.nm.util.enum_.DescrBase;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration of session protocols. Values can be added at runtime with extendWith().
 */
public final class Protocol
  extends DescrBase
{
	static final long serialVersionUID = -4763238605719389509L ;


	/**
	 * Enumeration value objects by value and by label.
	 */
	private static Map	 _ValueMap	= new HashMap() ;
	/**
	 * Built lazily from _All on first label lookup or extension.
	 */
	private static Map	 _LabelMap	= null ;

	/**
	 * Constants for supported values.
	 */
	public static final int		TELNET_Val	= 0 ;
	public static final int		SSH1_Val	= 1 ;
	public static final int		SSH2_Val	= 2 ;


	/**
	 * Private constructor, prevents explicit instantiation of concrete objects.
	 */
	private Protocol()
	{
		super();
	}

	/**
	 * Private constructor, prevents explicit instantiation of concrete objects.
	 */
	private Protocol(int value, String label, String descr) {
			super(_ValueMap, value, label, descr) ;
	}

	/**
	 * Adds an enumeration extension.
	 */
	public static void extendWith(int[] values, String[] labels, String[] descrs) throws Exception
	{
			if (_LabelMap == null) {
					_LabelMap = constructLabelMap(_All) ;
			}
			// tmp is sized for the worst case. Entries whose value already exists are not copied,
			// and _All is trimmed to dst at the end.
			Protocol[] tmp = new Protocol[_All.length + labels.length] ;
			System.arraycopy(_All, 0, tmp, 0, _All.length) ;
			int dst = _All.length ;
			// start from the last known value so unnumbered extensions continue the sequence
	int value = _All[_All.length - 1]._value ;
			try {
			for (int i = 0; i < labels.length; ++i) {
					String label = labels[i] ;
					// Labels beyond the supplied values continue numbering from the previous
					// value. For example, with SSH2 (2) last and no values given, labels A and B
					// get 3 and 4.
					if (i < values.length)
							value = values[i] ;
					else {
							++value ;
					}
					Protocol e	= new Protocol() ;
											e._value = value ;
											e._label = label ;
													// Taken before this entry is put, so it is the map
													// size before insertion. lookupIndex() reads _All by
													// position.
													e._index = _ValueMap.size() ;
					if (i < descrs.length)
						e._descr = descrs[i] ;

					// check for interference
					Object o = _ValueMap.get(new Integer(value)) ;
					// Re-adding an existing value with the same label is skipped quietly. The same
					// value with a different label, or a new value with a taken label, throws.
					if (o != null) {
						// it already existed
						if (! ((Protocol)o)._label.equals(label))
							throw new Exception("inconsistent enumeration extension " + e.toAsn1String()) ;
					} else {
						// it was not there yet
						if (_LabelMap.get(label) != null)
							throw new Exception("label of enumeration " + e.toAsn1String() + " already defined") ;
						_ValueMap.put(new Integer(value), e) ;
						_LabelMap.put(label, e) ;
						tmp[dst++] = e ;
					}
			}
			} finally {
				_All = new Protocol[dst] ;
				System.arraycopy(tmp, 0, _All, 0, dst) ;
			}
	}

	protected Base lookup(int value) {
			return (Base) _ValueMap.get(new Integer(value)) ;
	}

	protected Base lookup(java.lang.String label) {
			// calls the static method lookupEnum() which also looks at
			// values added as part of an extension at runtime
			return lookupEnum(label) ;
	}

	/**
	 * this method lookups an enumeration value by its label
	 * (runtime extensions are considered)
	 * if requested by label if it does not exist RETURN null (no exception!)
	 */
	public static Protocol lookupEnum(String label) {
			if (_LabelMap == null) {
					_LabelMap = constructLabelMap(_All) ;
			}
			return (Protocol) _LabelMap.get(label) ;
	}

	/**
	 * this method lookups an enumeration value by its numeric value
	 */
	public static Protocol lookupEnum(int value) {
			return (Protocol) _ValueMap.get(new Integer(value)) ;
	}

	/**
	 * returns the enumeration label for a given numeric value
	 * the value space consists of all value of the enumeration
	 * and all extension values added during runtime
	 * if value is not found for runtime objects, the type Protocol(value) is used
	 */
	public static String lookupLabel(int value)
	{
		Object o = _ValueMap.get(new Integer(value)) ;
		// An unknown value 7 gives "Protocol(7)".
		return (o == null) ? ("Protocol(" + value + ")") : ((Protocol) o)._label ;
	}

	/**
	 * this method lookups an enumeration value by its index
	 * the index is used during internal administration of runtime extensions
	 * if requested by index if it does not exist RETURN null
	 */
	public static Protocol lookupIndex(java.lang.Integer index)
	{
		if (index != null) {
			int i = index.intValue() ;
			if (0 <= i && i < _All.length)
				return _All[i] ;
		}
		return null ;
	}

	/**
	 * Getter method for list of all enumeration values.
	 **/
	public static Protocol[] getAll() {
		return _All ;
	}

	/**
	 * Return current enumeration definition as an ASN1 syntax fragment.
	 */
	public static String toAsn1Syntax() {
		return Base.toAsn1Syntax(_All) ;
	}

	/**
	 * enumeration values
	 */
	public static final Protocol TELNET = new Protocol(TELNET_Val, "TELNET", "telnet") ;
	public static final Protocol SSH1 = new Protocol(SSH1_Val, "SSH1", "SSHv1") ;
	public static final Protocol SSH2 = new Protocol(SSH2_Val, "SSH2", "SSHv2") ;

	/**
	 * initial list of all enumeration supported values.
	 */
	private static Protocol[] _All =
	{
		TELNET,
		SSH1,
		SSH2
	} ;
}
