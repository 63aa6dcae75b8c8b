package unnamed;

public interface ConfigSource {

    String getHashSalt();

    String getVerifyUrl();

}
