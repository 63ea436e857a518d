public final class Counter {
    private int amount;
    private int limit;

    public Counter(int s, int e, int c) {
    	amount = 10000;
    	limit = 100;
    }

    public final int getMoney() { return amount; }
    public final int getStamina() { return limit; }
    
    public final void setMoney(int a) { amount = a; }
    public final void setLimit(int a) { limit = a; }
    
    public final void addMoney(int s) {
        amount += s;
    }
    
    public final void addLimit(int e) {
        limit += e;
    }
}
