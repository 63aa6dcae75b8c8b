/*
 * One lazily created, shared holder for a single coin price, which stays 0 until setCoinsPerDay
 * runs. Unlike LocaleInfo, getInstance is not synchronized.
 */
package unnamed;

/**
 * The price of one premium day in coins, as the account-status reply gave it at start-up.
 */
public class MonthlyFeesStore {
    public static MonthlyFeesStore instance;

    public long coinsPerDay = 0;

    public static MonthlyFeesStore getInstance() {
        if (instance == null) {
            instance = new MonthlyFeesStore();
        }
        return instance;
    }

    public long getCoinsPerDay() {
        return coinsPerDay;
    }

    public void setCoinsPerDay(long coinsPerDay) {
        this.coinsPerDay = coinsPerDay;
    }
}
