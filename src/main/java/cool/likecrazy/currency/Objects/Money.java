package cool.likecrazy.currency.Objects;

/**
 * A currency of the picker list: its three-letter code and its name.
 */
public class Money {
    private final String code;
    private final String name;

    public Money(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
