package fast.junk.cleaner.util;

import java.util.Random;

public class RandomChance {

    public static boolean isWithinChance(int chance) {
        if (chance < 0 || chance > 100)
            return false;
        Random random = new Random();
        int num = random.nextInt(100);
        // num is 0 to 99 and the test is >, so chance 30 passes 30% of the time.
        return chance > num;
    }
}
