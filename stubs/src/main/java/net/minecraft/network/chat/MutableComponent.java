// Stand-in for Minecraft 1.20.1's MutableComponent: a literal text or a translation key with arguments.
package net.minecraft.network.chat;

import standin.Lang;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MutableComponent implements Component {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?s");

    private final String text; // literal text, or null
    private final String key;
    private final Object[] args;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args == null ? new Object[0] : args.clone();
    }

    // Literal text as is; a translation via the lang files ("%s" and "%1$s" take the arguments), else the key.
    @Override
    public String getString() {
        if (text != null) return text;
        String pattern = Lang.get(key);
        if (pattern == null) return key;
        Matcher m = ARG.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            String replacement = index >= 0 && index < args.length ? argString(args[index]) : m.group();
            m.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static String argString(Object arg) {
        return arg instanceof Component c ? c.getString() : String.valueOf(arg);
    }
}
