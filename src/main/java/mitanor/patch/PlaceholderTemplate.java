/*
 * Turns a source string containing {key} placeholders into an anchored regex and rewrites matching
 * text into a target template. compile builds the regex and records the placeholder keys in order;
 * format matches the whole input, collects the captured values per key, and substitutes them into
 * the target's placeholders.
 */
package mitanor.patch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PlaceholderTemplate {
    public static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("\\{([a-zA-Z0-9_]+)\\}");
    
    public final Pattern regex;
    public final List<String> keys;
    public final String template;

    public PlaceholderTemplate(Pattern regex, ArrayList<String> keys, String template) {
        this.regex = regex;
        this.keys = keys;
        this.template = template;
    }

    public final String format(String original) {
        Matcher matcher = this.regex.matcher(original);
        if (matcher.matches()) {
            HashMap<String, List<String>> values = new HashMap<>();
            // Capture group i+1 belongs to the i-th key, and a key repeated in the source collects
            // one value per occurrence.
            for (int i = 0; i < this.keys.size(); i++) {
                String key = this.keys.get(i);
                values.computeIfAbsent(key, k -> new ArrayList<>()).add(matcher.group(i + 1));
            }
            HashMap<String, Integer> used = new HashMap<>();
            Matcher templateMatcher = PLACEHOLDER_PATTERN.matcher(this.template);
            StringBuffer sb = new StringBuffer(this.template.length());
            while (templateMatcher.find()) {
                String key = templateMatcher.group(1);
                List<String> valList = values.get(key);
                // A target placeholder with no captured value is skipped here, so it stays as
                // literal text in the output.
                if (valList != null && !valList.isEmpty()) {
                    int useCount = used.getOrDefault(key, 0);
                    // The nth use of a key takes its nth capture and reuses the last one once they
                    // run out: source "{a} and {a}" on "x and y" with target "{a}-{a}-{a}" yields
                    // "x-y-y".
                    String replacement = valList.get(Math.min(useCount, valList.size() - 1));
                    used.put(key, useCount + 1);
                    if (replacement == null) {
                        replacement = "";
                    }
                    // quoteReplacement keeps any $ or \ in captured text from being read as a
                    // group reference.
                    templateMatcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
                }
            }
            templateMatcher.appendTail(sb);
            return sb.toString();
        }
        return null;
    }

    public static PlaceholderTemplate compile(String source, String target) {
        // Sources without a '{' skip the regex scan.
        if (source == null || source.indexOf('{') < 0) {
            return null;
        }
        Matcher matcher = PLACEHOLDER_PATTERN.matcher(source);
        ArrayList<String> keys = new ArrayList<>();
        StringBuilder regexSb = new StringBuilder();
        int lastEnd = 0;
        boolean hasPlaceholder = false;
        
        while (matcher.find()) {
            hasPlaceholder = true;
            regexSb.append(Pattern.quote(source.substring(lastEnd, matcher.start())));
            String key = matcher.group(1);
            // A num placeholder accepts only digits or the literal {num}, and every other key
            // matches one or more characters lazily; for example, "Got {num} coins" captures "12"
            // from "Got 12 coins".
            String group = "num".equals(key) ? "([0-9]+|\\{num\\})" : "(.+?)";
            regexSb.append(group);
            keys.add(key);
            lastEnd = matcher.end();
        }
        
        // A '{' without a valid name between braces, such as "{a-b}", still yields no template.
        if (!hasPlaceholder) return null;
        
        regexSb.append(Pattern.quote(source.substring(lastEnd)));
        Pattern pattern = Pattern.compile("^" + regexSb + "$");
        return new PlaceholderTemplate(pattern, keys, target);
    }
}
