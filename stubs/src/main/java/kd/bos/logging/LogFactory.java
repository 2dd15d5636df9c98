// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.logging;

/** Warnings and errors go to standard error, `{}` replaced by the arguments in turn. */
public class LogFactory {
    public static Log getLog(Class<?> owner) {
        return new Log() {
            @Override
            public void info(String message, Object... args) {
            }

            @Override
            public void warn(String message, Object... args) {
                System.err.println("WARN " + owner.getSimpleName() + ": " + format(message, args));
            }

            @Override
            public void error(String message, Object... args) {
                System.err.println("ERROR " + owner.getSimpleName() + ": " + format(message, args));
            }
        };
    }

    private static String format(String message, Object... args) {
        String text = message;
        for (Object arg : args) {
            text = text.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
        }
        return text;
    }
}
