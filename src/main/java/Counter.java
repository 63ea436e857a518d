/**
 * Holds money and stamina. Construction sets both to fixed starting values. Setters replace them,
 * and the add methods change them by a signed amount with no bounds.
 */
public final class Counter {
    private int money;
    private int stamina;

    public Counter(int s, int e, int c) {
    	money = 10000;
    	stamina = 100;
    }

    public final int getMoney() { return money; }
    public final int getStamina() { return stamina; }
    
    public final void setMoney(int a) { money = a; }
    public final void setStamina(int a) { stamina = a; }
    
    public final void addMoney(int s) {
        money += s;
    }
    
    public final void addStamina(int e) {
        stamina += e;
    }
}
