package cool.likecrazy.currency.Objects;

/**
 * One rate of the rates API: id is the pair, e.g. "USDKRW", and rate the units of the second code
 * for one of the first.
 */
public class Currency {
    private final String id;
    private final String name;
    private final String date;
    private final String time;
    private final double rate;
    private final double ask;
    private final double bid;

    public Currency(String id, String name, String date, String time, double rate, double ask, double bid) {
        this.id = id;
        this.name = name;
        this.date = date;
        this.time = time;
        this.rate = rate;
        this.ask = ask;
        this.bid = bid;
    }

    public String getId() {
        return id;
    }

    public double getRate() {
        return rate;
    }
}
