package calsanix.com.saatbaara.models.mh;

/**
 * The site's answer when a search finds nothing: d holds its message.
 */
public class ErrorResponse {
    private String d;

    public String getD() {
        return d;
    }
}
