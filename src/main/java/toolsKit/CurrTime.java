package toolsKit;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CurrTime {

    /**
     * The current date and time, e.g. "[2024-05-01 13:45:10]".
     */
    public static String fetchPretty() {
        return new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss]").format(new Date());
    }
}
