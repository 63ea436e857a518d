/**
 * Mutable record of one player's name, two state flags, an active flag and three counters. Name
 * and maximum health are fixed at construction, and the other fields have setters. Balance and
 * gold also have add methods that change them by a signed amount with no range check, so int
 * overflow wraps.
 */
public final class PlayerStats {
    private String name;
    private boolean active;
    private int balance;
    private int maxHealth;
    private int gold;
    private boolean locked;
    private boolean dead;
    
    public PlayerStats(int id, String name, boolean active, int balance, int maxHealth, int gold, boolean locked, boolean dead) {
        this.name = name;
        this.active = active;
        this.balance = balance;
        this.maxHealth = maxHealth;
        this.gold = gold;
        this.locked = locked;
        this.dead = dead;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean getActive() {
        return this.active;
    }

    public final int getBalance() {
        return this.balance;
    }

    public final int getMaxHealth() {
        return this.maxHealth;
    }

    public final int getGold() {
        return this.gold;
    }

    public final boolean isLocked() {
        return this.locked;
    }

    public final boolean isDead() {
        return this.dead;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final void setBalance(int balance) {
        this.balance = balance;
    }

    public final void setGold(int gold) {
        this.gold = gold;
    }

    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    public final void setDead(boolean dead) {
        this.dead = dead;
    }

    /**
     * A negative amount subtracts; nothing stops the balance going below zero.
     */
    public final void addBalance(int amount) {
        this.balance += amount;
    }

    /**
     * Works like addBalance, for gold.
     */
    public final void addGold(int amount) {
        this.gold += amount;
    }
}
