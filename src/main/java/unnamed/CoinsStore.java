/*
 * A lazy singleton created on the first getInstance without synchronisation; the balance is 0
 * until setCoins.
 */
package unnamed;

/**
 * The account's coin balance, as the account-status reply gave it at start-up and as rewarded
 * videos add to it since.
 */
public class CoinsStore {
    public static CoinsStore instance;

    public int coins = 0;

    public static CoinsStore getInstance() {
        if (instance == null) {
            instance = new CoinsStore();
        }
        return instance;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }
}
