// Stand-in for the wallet mod's character profile: created or not, a name, and a balance in cents.
package pt.cronicasrp.domain;

public record CharacterProfile(boolean created, String name, long balance) {
    public CharacterProfile withBalance(long balance) { return new CharacterProfile(created, name, balance); }
}
