/*
 * Writes to standard output an HTML page with a form for setting the variables of the environment
 * classes named on the command line, plus a link whose query string carries only the values that
 * differ from the defaults. generate creates each class, wrapping any that is not an Env through
 * Env.create. It then builds one table of input names and uses it for both the JavaScript defaults
 * and the form fields, so each field name matches its default key. In the browser, initLaunchLink
 * runs on page load to fill the form from the page's own query string, and updateLaunchLink
 * rewrites the link after each change.
 */
package com.cisco.nm.util;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public
class EnvGen {

    public static final String HEADER_COLOR = "#a7a7a7";

    /**
     * Form rows pick a colour with i%2, so the variables of one environment alternate between the
     * two colours, starting again at the first colour for each environment.
     */
    public static final String[] ROW_COLORS = {
        "#f0f0f0"
        ,"#cecfce"
        ,
    };


    /**
     * Each argument must name a class with an accessible no-argument constructor that is either an
     * Env or an EnvCheckIf; any other class fails the cast, and the exception reaches main.
     */
    private void generate(String[] args)
    throws Exception
    {
        Hashtable envNameTab = new Hashtable();
        Vector envVec = new Vector();
        for (int i=0; i<args.length; i++){
            // forName is static, so calling it through getClass() just loads the named class.
            Object envObj = getClass().forName(args[i]).newInstance();
            if (envObj instanceof Env){
                envVec.addElement(envObj);
                // The label is the name of the class given on the command line, so a wrapped
                // EnvCheckIf is listed under its own name.
                envNameTab.put(envObj, envObj.getClass().getName());
            }else{
                Object wrappedEnv = Env.create((EnvCheckIf)envObj);
                envVec.addElement(wrappedEnv);
                envNameTab.put(wrappedEnv, envObj.getClass().getName());
            }//if
        }//for

        // variables that have the same name get fully qualified
        Hashtable varNameTab = new Hashtable();
        Enumeration varEnvs = envVec.elements();
        while (varEnvs.hasMoreElements()){
            Env env = (Env)varEnvs.nextElement();
            String[] vars = env.getVars();
            for (int i=0; i<vars.length; i++){
                String var = vars[i];
                String fqvn = envNameTab.get(env)+"."+var;
                // Only the first environment to declare a short name gets it: its qualified name
                // maps to the short name, and the short name maps back so later duplicates find it
                // taken. E.g. with a.A and b.B both declaring debug, a.A.debug maps to debug and
                // b.B.debug maps to b.B.debug.
                if (varNameTab.get(var) == null){
                    varNameTab.put(fqvn, var);
                    varNameTab.put(var, fqvn);
                }else{
                    varNameTab.put(fqvn, fqvn);
                }//if
            }//for
        }//while

        StringBuffer sb = new StringBuffer();
        sb.append("<!DOCTYPE HTML PUBLIC \"-//IETF//DTD HTML//EN\">\n");
        sb.append("<HTML> <HEAD>\n");
        sb.append("<TITLE>Env Launch</TITLE>\n");
        sb.append("\n");
        sb.append("<!--  The following Javascript element needs to -->\n");
        sb.append("<!--  be put into the head of the root HTML page. -->\n");
        sb.append("<!-- ----------------------------------------------------------------------- -->\n");
        sb.append("<SCRIPT language=\"JavaScript\">\n");
        sb.append("function openWin(url){\n");
        sb.append("   scriptWin=window.open(url\n");
        sb.append("                        ,\"dice\"\n");
        sb.append("                        ,\"toolbar=no,directories=no,status=no,location=no,resizable=yes,scrollbars=no,menubar=no,height=360,width=460\")\n");
        sb.append("}\n");
        sb.append("\n");
        // The envDefault keys are resolved through varNameTab in the same way as the input names
        // below, so the scripts can find a field's default by e.name.
        sb.append("var envDefault = new Array()\n");
        {
            Enumeration jsEnvs = envVec.elements();
            while (jsEnvs.hasMoreElements()){
                Env env = (Env)jsEnvs.nextElement();
                String[] vars = env.getVars();
                for (int i=0; i<vars.length; i++){
                    String var = vars[i];
                    sb.append("envDefault['" + varNameTab.get(envNameTab.get(env)+"."+var) + "'] = ");
                    sb.append(Str.quoted(env.getValue(var)));
                    sb.append("\n");
                }//for
            }//while
        }
        sb.append("\n");
        // A field goes into the query only if its value differs from envDefault; in a text field
        // the two characters "" mean an empty string, and a blank field means null.
        sb.append("function updateLaunchLink(){\n");
        sb.append("    var arg = '';\n");
        sb.append("    for (var i=0; i<document.EnvForm.length; i++){\n");
        sb.append("        var e = document.EnvForm.elements[i]\n");
        sb.append("        if (e.type == 'checkbox'){\n");
        sb.append("            var v = (e.checked?'true':'false')\n");
        sb.append("            if (v != envDefault[e.name]) arg += '&'+e.name+'='+v\n");
        sb.append("        }else{\n");
        sb.append("            var v = e.value\n");
        sb.append("            if (v == '\"\"'){\n");
        sb.append("                v = ''\n");
        sb.append("            }else if (v == ''){\n");
        sb.append("                v = null\n");
        sb.append("            }//if\n");
        sb.append("            if (v != envDefault[e.name]) arg += '&'+e.name+'='+escape(v)\n");
        sb.append("        }//if\n");
        sb.append("    }//for\n");
        // Drops the leading & and adds ?, or clears the query when nothing differs; e.g.
        // '&debug=true&port=8' becomes '?debug=true&port=8'.
        sb.append("    arg = (arg.length > 1)? '?'+arg.substring(1) : ''\n");
        sb.append("\n");
        sb.append("    for (var i=0; i<document.links.length; i++){\n");
        sb.append("        var e = document.links[i]\n");
        sb.append("        if (e.name == 'dynLaunchLink'){\n");
        // Only the first link named dynLaunchLink is rewritten; the loop stops there.
        sb.append("            e.search = arg\n");
        sb.append("            break;\n");
        sb.append("        }//if\n");
        sb.append("    }//for\n");
        sb.append("\n");
        sb.append("    //window.status = msg;\n");
        sb.append("}\n");
        sb.append("\n");
        // A name with no = counts as 'true', which ticks a checkbox. The closing updateLaunchLink
        // call brings the link into line with the restored fields.
        sb.append("function initLaunchLink(){\n");
        sb.append("    var args = unescape(location.search);\n");
        sb.append("    var argArr = new Array()\n");
        sb.append("    if (args && args.length > 1){\n");
        sb.append("        var pairs = args.substr(1).split('&')\n");
        sb.append("        for (i=0; i<pairs.length; i++){\n");
        sb.append("            var nv = pairs[i]\n");
        sb.append("            var nvArr = nv.split('=')\n");
        sb.append("            var v = (nvArr.length > 1)? nvArr[1] : 'true'\n");
        sb.append("            var n = nvArr[0]\n");
        sb.append("            argArr[n] = v\n");
        sb.append("        }\n");
        sb.append("    }\n");
        sb.append("\n");
        sb.append("    for (var i=0; i<document.EnvForm.length; i++){\n");
        sb.append("        var e = document.EnvForm.elements[i]\n");
        sb.append("        var v = argArr[e.name]\n");
        sb.append("        if (v != null){\n");
        sb.append("            if (e.type == 'checkbox'){\n");
        sb.append("                e.checked = (v == 'true')\n");
        sb.append("            }else{\n");
        sb.append("                e.value = v\n");
        sb.append("            }//if\n");
        sb.append("        }//if\n");
        sb.append("    }//for\n");
        sb.append("    updateLaunchLink()\n");
        sb.append("}\n");
        sb.append("\n");
        sb.append("</SCRIPT>\n");
        sb.append("<!-- ----------------------------------------------------------------------- -->\n");
        sb.append("\n");
        sb.append("</HEAD>\n");
        sb.append("\n");
        // Filling the form runs on page load, after the form exists.
        sb.append("<BODY onLoad='initLaunchLink()'>\n");
        sb.append("\n");
        sb.append("<P>\n");
        sb.append("<A NAME='dynLaunchLink' HREF='launchee.html'>launch</A>\n");
        sb.append("</P>\n");
        sb.append("\n");
        sb.append("<P>\n");
        sb.append("<FORM name='EnvForm'>\n");
        sb.append("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>\n");
        {
            Enumeration htmlEnvs = envVec.elements();
            while (htmlEnvs.hasMoreElements()){
                Env env = (Env)htmlEnvs.nextElement();
                String[] vars = env.getVars();
                // The header spans four columns to match the four cells of each variable row.
                sb.append("<TR><TD nowrap colspan=4 bgcolor=\""+HEADER_COLOR+"\">"+envNameTab.get(env)+"</TD>\n");
                for (int i=0; i<vars.length; i++){
                    String var = vars[i];
                    String val = env.getValue(var);
                    Class typ = env.getType(var);
                    sb.append("<TR><TD nowrap bgcolor=\""+ROW_COLORS[i%2]+"\">&nbsp;&nbsp;&nbsp;</TD>\n");
                    sb.append("    <TD nowrap bgcolor=\""+ROW_COLORS[i%2]+"\">"+var+"</TD>\n");
                    // The input name is looked up through the qualified name, the same way as the
                    // envDefault key.
                    sb.append("    <TD nowrap bgcolor=\""+ROW_COLORS[i%2]+"\"><INPUT name='"+varNameTab.get(envNameTab.get(env)+"."+var)+"'");
                    // A boolean variable becomes a checkbox, ticked only when its value is exactly
                    // "true"; any other variable becomes a text input, and a null value shows as
                    // an empty field.
                    if (typ == boolean.class){
                        sb.append(" type='CHECKBOX'");
                        if ("true".equals(val)){
                            sb.append(" checked");
                        }//if
                    }else{
                        sb.append(" value="+(val==null?"''":Str.quoted(val)));
                        // This is the same class as String.class, so String variables get a
                        // 60-character box.
                        if (typ == getClass().forName("java.lang.String")){
                            sb.append(" size='60'");
                        }//if
                    }//if
                    sb.append(" onchange='updateLaunchLink()' onclick='updateLaunchLink()'></TD>\n");
                    sb.append("    <TD nowrap bgcolor=\""+ROW_COLORS[i%2]+"\">"+env.getDescr(var)+"</TD>\n");
                    sb.append("    </TR>\n");
                }//for
            }//while
        }
        sb.append("</TABLE>\n");
        sb.append("\n");
        sb.append("</FORM>\n");
        sb.append("</P>\n");
        sb.append("\n");
        sb.append("<!-- ----------------------------------------------------------------------- -->\n");
        sb.append("<HR>\n");
        sb.append("<!-- hhmts start -->\n");
        sb.append("Generated: "+new Date()+"\n");
        sb.append("<!-- hhmts end -->\n");
        sb.append("</BODY> </HTML>\n");

        // The page is printed in one piece at the end, so an exception during generation leaves
        // standard output empty.
        System.out.print(sb.toString());
    }

    public static void main(String[] args)
    {
        try{
            new EnvGen().generate(args);
        }catch (Exception ex){
            ex.printStackTrace();
            System.exit(1);
        }//try
    }

}//EnvGen
