package unnamed;

public class HashCodeHasher implements FileNameGenerator {
    @Override
    public String hash(String path) {
        // Distinct paths can share a hashCode, and the name can be negative, e.g. "-42".
        return String.valueOf(path.hashCode());
    }
}
