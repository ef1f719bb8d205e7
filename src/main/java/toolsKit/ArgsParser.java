package toolsKit;

import java.util.LinkedHashMap;

/**
 * Reads "--name value" pairs from a command line. Options are declared first with addArgs; an
 * option added without a default must get a value from setValue or from the command line.
 */
public class ArgsParser {

    private final LinkedHashMap<String, String> name2Help = new LinkedHashMap<>();
    private final LinkedHashMap<String, String> name2Value = new LinkedHashMap<>();
    private String errInfo = "";

    public void addArgs(String name, String help) {
        name2Help.put(name, help);
    }

    public void addArgs(String name, String help, String defaultValue) {
        addArgs(name, help);
        setValue(name, defaultValue);
    }

    public void setValue(String name, String value) {
        name2Value.put(name, value);
    }

    public String getValue(String name) {
        return name2Value.get(name);
    }

    /**
     * Returns false, with the reason in getErrInfo(), for an unknown option, an option given no
     * value, or a declared option that is left without a value.
     */
    public boolean parseArgs(String[] args) {
        for (int i = 0; i < args.length; i += 2) {
            if (!name2Help.containsKey(args[i])) {
                errInfo = "Unknown option: " + args[i];
                return false;
            }
            if (i + 1 >= args.length) {
                errInfo = "No value given for option: " + args[i];
                return false;
            }
            setValue(args[i], args[i + 1]);
        }
        for (String name : name2Help.keySet()) {
            if (!name2Value.containsKey(name)) {
                errInfo = "Option needs a value: " + name;
                return false;
            }
        }
        return true;
    }

    public String getErrInfo() {
        return errInfo;
    }

    public String getHelpinfo() {
        StringBuilder sb = new StringBuilder("Options:");
        for (String name : name2Help.keySet()) {
            String value = name2Value.get(name);
            sb.append("\n  ").append(name).append("\t").append(name2Help.get(name))
                    .append(value == null ? "\t(required)" : "\t(default: " + value + ")");
        }
        return sb.toString();
    }
}
