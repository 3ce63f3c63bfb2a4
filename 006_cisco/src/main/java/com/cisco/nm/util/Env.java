package com.cisco.nm.util;

import java.applet.Applet;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The Env class defines environment variables with values,
 * description and alias. The names of all variables can be
 * retrieved, as well as their value, description and alias. The
 * values can be changed, and variables can also be loaded from
 * the main() arguments array.
 * <p>
 * To create your private Env that defines it's set of variables:
 * <ul>
 * <li>1. create a class that extends Env
 * <li>2. define your fields as static public (see below)
 * <li>3. optinally define <i>VAR</i>_DESCR and/or <i>VAR</i>_ALIAS (see below)
 * <li>4. write a constructor that calls super()
 * </ul>
 * The Env variables have to be declared as public and static.
 * Only the types int, byte, short, char, boolean, double, float, long,
 * String and InetAddress are supported. The fields are being looked up
 * using the class' getFields() method. Lookup stops at a field named
 * END if such a field exists.
 * Optionally, you can define a description and/or an alias for your
 * Env fields. This can be done by setting them in constants of the
 * same name, extended by the suffixes &quot;_DESCR&quot; and
 * &quot;_ALIAS&quot;. For an Env variable 'var', 'var_DESCR' holds
 * the variable's description and 'var_ALIAS' its alias or shortcut.
 * <p>
 * To load the values defined in your env, call load(String[] args)
 * passing the param of your main function. It collects your env
 * variables set in a command line passed in args using the option
 * dash style: "-<i>varName</i>=<i>value</i>"
 * Here's an example:
 * <br><br>
 * <code>
 * public class MyEnv extends Env {<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;public static boolean var = true;<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;public static final String var_DESCR = "my var";<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;public static final String var_ALIAS = "";<br>
 * }<br>
 * </code>
 * <p>
 * This demonstrates the definition of an env variable's description
 * and alias.
 * For example to initialize the values of an Env 'env' of type 'MyEnv'
 * (see above) from the command line:<br><br>
 * <code>
 * public static void main(String[] argv) {<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;MyEnv env = new MyEnv();<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;argv = env.load(argv);<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;// from now on, you can read env.var's value<br>
 * }
 * </code>
 * <p>
 * The loader understands command line args, loads a value for every
 * other type stated above and toggles Env-booleans, if they
 * are found in the argument list without a value.
 * <p>
 * To override an env var's default value in code, just assign the new
 * value to the respective var field. This sets the value globally in
 * the whole context, that is every instance of Env.
 * <p>
 * Dashes ('-') in Env var names given on the command line are
 * replaced by underscores.
 */
public class Env implements EnvCheckIf {
	// Hashtable (String varName => Field field)
	private Hashtable _var2field,
	// Hashtable (String varName => String alias)
			_var2alias,
	// Hashtable (String alias => Field field)
			_alias2field,
	// Hashtable (String varName => String description)
			_var2descr;
	// Vector (Field field)
	private Vector _fields;
	public static EnvManager _envLoader = null;
	private EnvCheckIf _envChecker;

	/**
	 * Checks whether given <code>className</code> names this instance's
	 * class. The class can be stated using it's full package name or it's
	 * plain class name.
	 *
	 * @param className
	 *            name of class to check against
	 * @return <code>true</code> if given name names this instance's
	 *         class or an empty name is given.
	 */
	public final boolean matches(String className) {
		// An empty name matches every Env. A null name throws.
		if (className.equals(""))
			return true;
		String c = getClass().getName();
		// The "." keeps suffix matches on name boundaries. "MyEnv" or "x.MyEnv" match
		// "com.x.MyEnv", but "yEnv" does not.
		if (!c.equals(className) && !c.endsWith("." + className))
			return false;
		return true;
	}

	// All environments are stored right after creation in this vector:
	private static Vector _envs = new Vector();

	// Returns all filtered Envs.
	private final Env[] getMatchingClasses(String className) {
		Env[] result = {};
		Vector matchingEnvs = new Vector();
		for (int i = 0; i < _envs.size(); i++) {
			Env nextEnv = (Env) _envs.elementAt(i);
			if (nextEnv.matches(className)) {
				matchingEnvs.add(nextEnv);
			}
		}
		return (Env[]) matchingEnvs.toArray(result);
	}

	// Returns all Envs whose class matches the qualifier of this argument.
	private final Env[] argLookup(String argName) {
		Vector matchingEnvs = new Vector();
		int p = argName.lastIndexOf('.');
		if (p >= 0) {
			// A hierarchical reference has been found, we'll check that
			// one out:
			String classTokens = argName.substring(0, p);
			// Matching with complete package given?
			Env[] matchingClasses = getMatchingClasses(classTokens);
			if (matchingClasses.length == 0) {
				// No match found yet, try explicitely loading the Env class
				// given so it can register itself:
				try {
					// Loading the class runs its static initializers, which may construct an
					// instance that registers itself in _envs. Only then does the second lookup
					// find it.
					Class goodOldClass = Class.forName(classTokens);
					// Now try to get this specific Env context:
					return getMatchingClasses(classTokens);
				} catch (Exception e) {
					// Class not found after all.
					return new Env[] {};
				}
			} else
				return matchingClasses;
		} else {
			// No hierarchical reference - no specific Env:
			return new Env[] {};
		}
	}

	/**
	 * This constructor is only called by inherited Env classes (see class
	 * docs).
	 */
	protected Env() {
		// If EnvManager maintainance is available, let it
		// find any config and init values for this Env:
		if (_envLoader != null) {
			_envLoader.loadEnv(this);
		}
		// In every case test whether there are matching classes with the same
		// name as this one:
		Env[] matchingClasses = getMatchingClasses(getClass().getName());
		// If this is the first instance to be created of this class, register
		// it as an available environment:
		if (matchingClasses.length == 0) {
			// Only the first instance of each class is registered. Qualified command-line options
			// reach that instance, not later ones.
			_envs.add(this);
		}
	}

	/**
	 * Create a new Env instance. This is useful if the Env has to be
	 * defined by an interface, requiring at least a method semanticCheck
	 * to be implemented.
	 *
	 * @param checker
	 * @see EnvCheckIf
	 */
	public Env(EnvCheckIf checker) {
		_envChecker = checker;
		// This constructor neither registers in _envs nor consults _envLoader. Variables are read
		// from the checker's class.
		init(_envChecker.getClass());
	}

	/**
	 * Creates an Env whose variables are the fields of the given checker's
	 * class.
	 */
	public static Env create(EnvCheckIf checker) {
		// Goes through the protected constructor, so a plain Env may be registered in _envs, while
		// its variables come from the checker's class.
		Env env = new Env();
		env._envChecker = checker;
		env.init(checker.getClass());
		return env;
	}

	private void init() {
		_envChecker = this;
		init(this.getClass());
	}

	private void init(Class clazz) {
		_var2field = new Hashtable();
		_var2alias = new Hashtable();
		_alias2field = new Hashtable();
		_var2descr = new Hashtable();
		_fields = new Vector();
		// Inherited public fields are included here. The END cutoff applies to the order of this
		// array.
		Field[] fields = clazz.getFields();
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			String name = field.getName();
			if (name.equals("END"))
				break;
			int modifiers = field.getModifiers();
			if (!Modifier.isStatic(modifiers) || !Modifier.isPublic(modifiers))
				continue;
			if (name.endsWith("_ALIAS"))
				continue;
			if (name.endsWith("_DESCR")) {
				try {
					// Strips the 6-character "_DESCR" suffix. A description is stored even if no
					// supported variable of that name exists.
					name = name.substring(0, name.length() - 6);
					Class type = field.getType();
					if (type != String.class)
						throw new Exception("description for \"" + name + "\" is not String");
					_var2descr.put(name, field.get(null));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Class type = field.getType();
				// Fields of other types are silently skipped and cannot be set.
				if (!type.isPrimitive()
						&& type != String.class
						&& type != InetAddress.class)
					continue;
				_var2field.put(name, field);
				_fields.addElement(field);
				try {
					// getDeclaredField looks only in clazz itself, so an alias declared in a
					// superclass is not found. A missing field throws here and means no alias.
					Field aliasField = clazz.getDeclaredField(name + "_ALIAS");
					try {
						if (Modifier.isStatic(aliasField.getModifiers())) {
							String alias = (String) aliasField.get(null);
							// On a duplicate alias the exception is printed and the alias is
							// skipped. The variable itself stays registered.
							if (_alias2field.get(alias) != null)
								throw new Exception("double alias");
							_alias2field.put(alias, field);
							_var2alias.put(name, alias);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					// this exception may safely be ignored (no alias for var)
				}
			}
		}
	}

	/**
	 * Returns the field matching <code>name</code> if this Env has
	 * one by that name (aliases also accepted).
	 * If <code>name</code> contains a classname (e.g. full package name)
	 * and does not match this classname null is returned.
	 */
	public Field getField(String name) throws Exception {
		int p = name.lastIndexOf('.');
		if (p > -1) {
			// Only a suffix test against the checker's class name. The qualifier is then stripped
			// so the lookup uses the plain variable name.
			if (!_envChecker.getClass().getName().endsWith(name.substring(0, p)))
				return null;
			name = name.substring(p + 1);
		}
		// Tables are built lazily on first use, since the protected constructor does not call
		// init.
		if (_var2field == null)
			init();
		Object o = _var2field.get(name);
		if (o == null) {
			o = _alias2field.get(name);
			if (o == null)
				throw new Exception("no such envvar \"" + name + "\"");
		}
		return (Field) o;
	}

	private String unquote(String s) {
		// A leading quote is removed, and a trailing quote only when the leading one is present.
		// "\"abc\"" and "\"abc" both give abc.
		if (s.startsWith("\"")) {
			if (s.endsWith("\""))
				return s.substring(1, s.length() - 1);
			else
				return s.substring(1, s.length());
		}
		return s;
	}

	/**
	 * Sets <code>var</code> in every Env of <code>envs</code>, or in this
	 * Env if none are given.
	 *
	 * @param envs
	 * @throws Exception
	 */
	public void set(String var, String val, Env[] envs) throws Exception {
		if ((envs == null) || (envs.length == 0)) {
			set(var, val);
		} else {
			Exception e = null;
			// The qualifier is dropped before delegating, because each Env's getField would reject
			// a qualifier that does not match its own class. Every Env is attempted, and only the
			// last failure is rethrown.
			int p = var.lastIndexOf('.');
			if (p >= 0)
				var = var.substring(p + 1);
			for (int i = 0; i < envs.length; i++) {
				try {
					envs[i].set(var, val);
				} catch (Exception ex) {
					e = ex;
				}
			}
			if (e != null)
				throw e;
		}
	}

	/**
	 * @param var
	 *            name of Env variable to set value for
	 * @param val
	 *            String value to be set for Env variable <code>var</code>
	 * @exception Exception
	 *                thrown on invalid value (number format exceptions) or wrong
	 *                type of Env variable
	 */
	public void set(String var, String val) throws Exception {
		// Lets "-my-var" on the command line address the field my_var.
		var = var.replace('-', '_');
		Field field = getField(var);
		Class type = field.getType();
		Object v = null;
		if (type == String.class)
			field.set(null, unquote(val));
		else if (type == boolean.class)
			field.setBoolean(null, Boolean.valueOf(val).booleanValue());
		else if (type == byte.class)
			field.setByte(null, Byte.valueOf(val).byteValue());
		else if (type == char.class)
			field.setChar(null, (char) Integer.valueOf(val).intValue());
		else if (type == double.class)
			field.setDouble(null, Double.valueOf(val).doubleValue());
		else if (type == float.class)
			field.setFloat(null, Float.valueOf(val).floatValue());
		else if (type == int.class)
			field.setInt(null, Integer.valueOf(val).intValue());
		else if (type == long.class)
			field.setLong(null, Long.valueOf(val).longValue());
		else if (type == short.class)
			field.setShort(null, Short.valueOf(val).shortValue());
		else if (type == InetAddress.class)
			field.set(null, InetAddress.getByName(unquote(val)));
		else
			throw new Exception("invalid type of envvar (\"" + type + "\")");
	}

	/**
	 * Collects your env variables set in a command line passed in args
	 * using the option dash style: "-<i>varName</i>=<i>value</i>"
	 * It calls semanticCheck().
	 * <p>
	 * Returns an array of strings holding those values of args, that could
	 * not be consumed by any env load attempt.
	 *
	 * @param args
	 *            String array holding the args to load an Env from
	 * @return remainder of <code>args</code> that has not been
	 *         consumed by any Env's load process.
	 */
	public String[] load(String[] args) {
		String[] result = (String[]) null;
		try {
			// Load env, filtering out those options not being understood
			// by this env:
			result = loadArgs(args, null);
			// Runs only if loading succeeded. On any exception the trace is printed and null is
			// returned instead of the remainder.
			_envChecker.semanticCheck();
		} catch (Exception ex) {
			ex.printStackTrace(System.err);
		}
		return result;
	}

	/**
	 * Loads this Env's variables from the parameters delivered by
	 * <code>paramProducer</code> and calls semanticCheck if any were found.
	 *
	 * @exception Exception
	 *                thrown on invalid values or by semanticCheck
	 */
	private void loadFromParamProducer(ParamProducerIf paramProducer)
			throws Exception {
		Class clazz = (_envChecker != null ? _envChecker : this).getClass();
		// Check _all_ prefixes of this Env's class name, so more
		// specific values overwrite more generic ones:
		Vector prefixVec = new Vector();
		prefixVec.addElement(""); // first, we'll try gobal Env values
		String cn = clazz.getName() + ".";
		// Builds every dotted suffix of the class name, most generic first. For "a.b.MyEnv" it
		// adds "MyEnv." and then "b.MyEnv."; the full "a.b.MyEnv." is added below. Values are set
		// in list order, so a more specific key overrides a more generic one.
		for (int p = cn.length() - 1; (p = cn.lastIndexOf('.', p - 1)) >= 0;) {
			prefixVec.addElement(cn.substring(p + 1)); // e.g., "Env."
		}
		prefixVec.addElement(cn); // this Envs prefix
		// First collect the args:
		Field[] fields = clazz.getFields();
		Vector argv = new Vector();
		String[] args = (String[]) null;
		for (int i = 0, n = fields.length; i < n; i++) {
			Field field = fields[i];
			String fname = field.getName();
			if (fname.equals("END")) { // skip fields after END:
				break;
			}
			// filter out description and alias tokens:
			if (fname.endsWith("_DESCR") || fname.endsWith("_ALIAS")) {
				continue;
			}
			fname = fname.substring(0, fname.length());
			for (Enumeration e = prefixVec.elements(); e.hasMoreElements();) {
				String name = (String) e.nextElement() + fname;
				String value = paramProducer.getParam(name);
				if (value != null) {
					// An empty value for a boolean becomes a bare "-name", which toggles it instead
					// of setting it.
					if (value.length() > 0 || field.getType() != boolean.class) {
						argv.addElement("-" + name + "=" + value);
					} else {
						argv.addElement("-" + name);
					}
				}
			}
		}
		int argCount = argv.size();
		if (argCount > 0) {
			args = new String[argCount];
			argv.copyInto(args);
			loadArgs(args, null);
			// semanticCheck runs only when at least one parameter was found.
			_envChecker.semanticCheck();
		}
	}

	public void load(Applet applet) {
		try {
			loadFromParamProducer(new ParamProducerIf() {
				public String getParam(String name) {
					return applet.getParameter(name);
				}
			});
		} catch (Exception ex) {
			System.err.println(ex.getMessage());
			System.err.print(getUsage());
		}
	}

	public void load(Properties properties) {
		try {
			loadFromParamProducer(new ParamProducerIf() {
				public String getParam(String name) {
					return properties.getProperty(name);
				}
			});
		} catch (Exception ex) {
			System.err.println(ex.getMessage());
			System.err.print(getUsage());
		}
	}

	/**
	 * Loads properties from a given resource and calls load(properties).
	 *
	 * @param propertiesFilename
	 */
	public void load(String propertiesFilename) {
		try {
			Properties properties = new Properties();
			InputStream is = this.getClass().getResourceAsStream(propertiesFilename);
			// A missing resource is not an error; nothing is loaded.
			if (is == null)
				return;
			try {
				properties.load(is);
			} finally {
				is.close();
			}
			load(properties);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Loads this instance's variable values from <code>args</code>, implicitely
	 * discarding any values not fitting. Exceptions from loading or from
	 * <code>semanticCheck</code> are ignored.
	 * <p>
	 * Returns an array of strings holding those values of args, that were not
	 * consumed by loadWithoutCheck.
	 *
	 * @param args
	 *            values to be loaded into an Env
	 * @return those values of <code>args</code>, that could not be stored in
	 *         this instance's Env variables
	 * @see #load(String[] args)
	 */
	public String[] loadWithoutCheck(String[] args) {
		return softLoad(args);
	}

	/**
	 * Loads this instance from the properties found in file named
	 * <code>file</code>, leaving those not matching untouched.
	 * The properties are transformed to a String array that's
	 * passed to this Env's softLoad(String[] args).
	 *
	 * @param file file to parse for Envs name/value pairs.
	 */
	public String[] softLoad(File file) throws Exception {
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			properties.load(in);
		}
		return softLoad(properties);
	}

	/**
	 * Loads this instance from the given properties, leaving those not
	 * matching untouched.
	 * The contained properties are transformed to a String array that's
	 * passed to this Env's softLoad(String[] args).
	 *
	 * @param properties properties to parse for an Env's name/value pairs.
	 */
	public String[] softLoad(Properties properties) {
		String[] argv = new String[properties.size()];
		String value, name;
		int iArg = 0;
		for (Enumeration e = properties.propertyNames(); e.hasMoreElements();) {
			name = (String) e.nextElement();
			value = (String) properties.get(name);
			Field field = null;
			try {
				field = getField(name.replace('-', '_'));
			} catch (Exception ex) {
			}
			// An empty property value of a boolean or unknown variable becomes a bare option,
			// which toggles a boolean variable.
			if (value.length() > 0 || (field != null && field.getType() != boolean.class)) {
				argv[iArg++] = "-" + name + "=" + value;
			} else {
				argv[iArg++] = "-" + name;
			}
		}
		return softLoad(argv);
	}

	public String[] softLoad(String[] args) {
		String[] result = (String[]) null;
		try {
			// Load env, filtering out those options not being understood
			// by this env:
			result = loadArgs(args, null);
			_envChecker.semanticCheck();
		} catch (Exception ex) {
			// errors are ignored on soft loading
		}
		return result;
	}

	// Toggles a boolean Env defined in Envs[i] if it matches argName.
	private int toggleBoolean(String argName, Env[] envs) throws Exception {
		int count = 0;
		if (envs == null) {
			return toggleBoolean(argName);
		} else if (envs.length == 0) {
			return toggleBoolean(argName);
		} else {
			int p = argName.lastIndexOf('.');
			if (p >= 0) {
				argName = argName.substring(p + 1);
			}
			for (int i = 0; i < envs.length; i++) {
				try {
					// A failing Env is ignored. The count tells the caller whether any boolean was
					// toggled.
					count += envs[i].toggleBoolean(argName);
				} catch (Exception e) {
				}
			}
		}
		return count;
	}

	private int toggleBoolean(String arg) throws Exception {
		Field field = getField(arg);
		// A non-boolean returns 0, so the caller reads the next argument as its value.
		if (field.getType() == boolean.class) {
			field.setBoolean(null, !field.getBoolean(null));
			return 1;
		}
		return 0;
	}

	private void loadArgsFromArray(String[] args, Vector unconsumedArgs, String implicitName)
			throws Exception {
		if (args == null)
			return;
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if (arg == null)
				continue;
			// skip "--" args
			// and simply add all remaining args
			if (arg.equals("--")) {
				// Everything after "--" is passed through untouched, even entries that start with
				// "-".
				args[i++] = null;
				while (i < args.length)
					unconsumedArgs.addElement(args[i++]);
				break;
			}
			try {
				if (arg.startsWith("@")) {
					// Arguments read from the named file are processed as if they stood here.
					// Their leftovers join the same unconsumed list.
					loadArgsFromArray(FileArgScanner.scan(arg.substring(1)), unconsumedArgs, null);
				} else if (!arg.startsWith("-")) {
					unconsumedArgs.addElement(arg);
				} else {
					arg = arg.substring(1);
					// First look for this arg's group, e.g. "Diameter.Env":
					Env[] classesWithArg = argLookup(arg);
					int p;
					// The suffix forms are tested in this order. "-a=1" sets a, "-a+" sets a true
					// and "-a-" sets a false. This is checked after '=', so "-my-var=1" still
					// reaches my_var. Without '=', the first dash ends the name.
					if ((p = arg.indexOf('=')) > -1) {
						set(arg.substring(0, p), arg.substring(p + 1), classesWithArg);
					} else if ((p = arg.indexOf('+')) > -1) {
						set(arg.substring(0, p), "true", classesWithArg);
					} else if ((p = arg.indexOf('-')) > -1) {
						set(arg.substring(0, p), "false", classesWithArg);
					} else if (toggleBoolean(arg, classesWithArg) == 0) {
						// look for "-z value" constructs here, not "-z" boolean.
						args[i] = null;
						if (++i >= args.length)
							throw new Exception("missing value for arg \"" + arg + "\"");
						set(arg, args[i], classesWithArg);
					}
					// A null slot marks the argument as consumed. A nested call or a rescan then
					// skips it.
					args[i] = null;
				}
			} catch (Exception e) {
				// The value lookup advanced i past the end, so the "missing value" error is passed
				// to the caller. Any other failure keeps the argument: args[i] still holds the
				// failed option, or the value that could not be set.
				if (i < 0 || i >= args.length)
					throw e;
				unconsumedArgs.addElement(args[i]);
			}
		}
	}

	private String[] loadArgs(String[] args, String implicitName) throws Exception {
		if (_var2field == null)
			init();
		Vector unconsumedArgs = new Vector();
		loadArgsFromArray(args, unconsumedArgs, implicitName);
		// Return not consumed array strings, passed thru
		String[] result = new String[unconsumedArgs.size()];
		unconsumedArgs.copyInto(result);
		return result;
	}

	/**
	 * Defined in interface EnvCheckIf; override it in your Env class to
	 * check the loaded values. This default implementation does nothing.
	 */
	public void semanticCheck() throws Exception {
	}

	/**
	 * @return string array holding all Env variable names
	 */
	public String[] getVars() {
		if (_var2field == null)
			init();
		String[] rows = new String[_var2field.size()];
		int i = 0;
		Enumeration enumeration = _fields.elements();
		while (enumeration.hasMoreElements()) {
			rows[i++] = ((Field) enumeration.nextElement()).getName();
		}
		return rows;
	}

	/**
	 * @param var
	 *            name of Env variable to return value for
	 * @return value of Env variable <code>var</code>
	 */
	public String getValue(String var) {
		if (_var2field == null)
			init();
		try {
			Object obj = getField(var).get(null);
			if (obj == null)
				return null;
			Class type = getField(var).getType();
			// Addresses are shown in numeric form, not by host name.
			return type == InetAddress.class ? ((InetAddress) obj).getHostAddress()
					: obj.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @param var
	 *            name of Env variable to return alias for
	 * @return alias of Env variable <code>var</code> or <code>null</code>
	 */
	public String getAlias(String var) {
		if (_var2field == null)
			init();
		try {
			return (String) _var2alias.get(var);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @param var
	 *            name of Env variable to return description for
	 * @return description of Env variable <code>var</code> or <code>null</code>
	 */
	public String getDescr(String var) {
		if (_var2field == null)
			init();
		try {
			return (String) _var2descr.get(var);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @param var
	 *            name of Env variable to return Java data type for
	 * @return data type of Env variable <code>var</code> or
	 *         <code>null</code>
	 */
	public Class getType(String var) {
		if (_var2field == null)
			init();
		try {
			return ((Field) _var2field.get(var)).getType();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns this Env's usage string, suitable for use by a main()
	 * function to explain the programs usage (e.g. call usage() or
	 * pass the information to a GUI Dialog or whatever you like).
	 */
	public String getUsage() {
		String[] vars = getVars();
		Spreadsheet ss = new Spreadsheet();
		boolean limitStringLengths = true;
		try {
			// When a "debug" variable is true, string values are shown at full length in the usage
			// text.
			Object obj = getField("debug").get(null);
			if (obj != null)
				limitStringLengths = !Boolean.valueOf(obj.toString()).booleanValue();
		} catch (Exception ex) {
		} // no "debug" variable in this Env
		for (int i = 0; i < vars.length; i++) {
			String var = vars[i];
			String descr = this.getDescr(var);
			// Only variables with a description appear in the usage text. An empty description
			// still gets a row with a blank description column.
			if (descr != null) {
				if (descr.length() < 1)
					descr = null;
				try {
					Class type = getField(var).getType();
					if (type == String.class) {
						ss.put(i, 0, "String");
						if (limitStringLengths)
						{
							ss.getFormat(i, 2)._limitLength = true;
						}
						ss.put(i, 2, "= " + Str.quoted(this.getValue(var)) + ";");
					} else {
						ss.put(i, 0, type.toString());
						ss.put(i, 2, "= " + this.getValue(var) + ";");
					}
				} catch (Exception e) {
				}
				ss.put(i, 1, var);
				ss.put(i, 3, "//");

				String alias = getAlias(var);
				if (alias != null)
					ss.put(i, 4, "-" + alias);

				ss.put(i, 5, descr);
			}
		}
		return ss.toString();
	}

	/**
	 * Prints name, value, alias and description of each Env variable to
	 * System.out. Run this method after Env variables have been loaded
	 * to make sure, the program parameters are set according to your
	 * expectations.
	 */
	public void printValues() {
		String[] vars = getVars();
		for (int i = 0; i < vars.length; i++) {
			String v = vars[i];
			System.out.println(v + ": value=" + getValue(v)
					+ " alias=\"" + getAlias(v) + "\" descr=\"" + getDescr(v) + "\"");
		}
	}

	/**
	 * Static method to print all passed Env's values. If <code>envs</code>
	 * is <code>null</code>, all Envs are printed.
	 *
	 * @param envs - array of Env instances to be printed
	 */
	public static void printValues(Env[] envs) {
		// Null means all registered Envs. An empty registry prints nothing.
		if (envs == null && _envs != null && _envs.size() > 0) {
			envs = new Env[_envs.size()];
			_envs.copyInto(envs);
		}
		if (envs == null)
			return;
		for (int i = 0; i < envs.length; i++) {
			System.out.println(envs[i].getClass().getName());
			envs[i].printValues();
		}
	}

	public Arg[] getArgs() {
		if (_var2field == null)
			init();
		Arg[] args = new Arg[_var2field.size()];
		int i = 0;
		Enumeration enumeration = _fields.elements();
		while (enumeration.hasMoreElements()) {
			Field field = (Field) enumeration.nextElement();
			String var = field.getName();
			try {
				// i is advanced before the right side is evaluated, so a failed read leaves a null
				// slot. setArgs skips such slots.
				args[i++] = new Arg(var, (String) _var2descr.get(var),
						field.get(null));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return args;
	}

	public void setArgs(Arg[] args) {
		for (int i = 0, n = args.length; i < n; i++) {
			Arg arg = args[i];
			if (arg == null)
				continue;
			try {
				// The value is stored as given, with no conversion from String; it must already
				// match the field's type.
				getField(arg._var).set(null, arg._value);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
