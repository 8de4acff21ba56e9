/*
 * Scores dictionary matches and sorts them best first. rankGrains first looks up use stats for
 * each grain's seed and finds the highest use count among them. It then adds weighted parts for
 * use, match similarity, recency within three days, seed type and an exact full-length match.
 */
package name.cyvoria.appdialer.search;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import name.cyvoria.appdialer.dictionary.Grain;
import name.cyvoria.appdialer.dictionary.Match;
import name.cyvoria.appdialer.search.app.App;

public class PiRank {

    private final StatsManager stats;

    public PiRank(StatsManager stats) {
        this.stats = stats;
    }

    final List<RankItem> rankGrains(Collection<Grain> grains, int queryLength) {
        List<RankItem> ranks = new LinkedList<RankItem>();
        int maxUseCount = 0;
        for (Grain grain : grains) {
            Seed seed = grain.getSeed();
            RankItem item = new RankItem(seed, grain.getMatch());
            item.seedStats = stats.getStats(seed);
            if (item.seedStats == null) {
                item.seedStats = new Stats(seed);
            }
            // Largest use count in this result set; use scores are relative to it, so the same
            // seed can score differently in different searches.
            maxUseCount = maxUseCount < item.seedStats.mUseCount ? item.seedStats.mUseCount : maxUseCount;
            ranks.add(item);
        }

        long threeDaysMs = 3L * 24 * 60 * 60 * 1000;

        for (RankItem item : ranks) {
            int scoreFromGrain = item.match.similarity;
            int useCount = item.seedStats.mUseCount; // [0 .. max]
            long timeSinceUse = System.currentTimeMillis() - item.seedStats.lastUseTimestamp;
            int typeScore = 7;
            if (item.seed instanceof App) typeScore = 10;

            // Use count 4 with a maximum of 9 gives 3 * 5 / 10 = 1.5; the +1 keeps unused seeds
            // above zero and the division away from zero.
            float useScore = 3 * ((useCount + 1f) / (maxUseCount + 1f));
            float grainScore = 2 * (scoreFromGrain / 100f);
            // Falls linearly from 2 at the moment of use to 0 at three days, so 36 hours ago gives
            // 1. A seed never used has timestamp 0 and gets 0.
            float recencyScore = 2 * ((timeSinceUse > threeDaysMs ? 0 : 1 - (timeSinceUse * 1f / threeDaysMs)));
            // Apps add 2, every other seed type 1.4.
            float typeWeight = 2 * (typeScore / 10f);

            // Bonus of 3 only when similarity is 100 and the matched key is exactly as long as the
            // query.
            float exactScore = scoreFromGrain == 100 && item.match.key.length() == queryLength ? 1 : 0;
            exactScore *= 3;

            item.score = exactScore + (recencyScore + useScore + grainScore + typeWeight);
        }

        // Descending by score; Collections.sort is stable, so equal scores keep their input order.
        Collections.sort(ranks, new Comparator<RankItem>() {

            @Override
            public int compare(RankItem x, RankItem y) {
                if (x.score > y.score) return -1;
                if (x.score < y.score) return 1;
                return 0;
            }
        });
        return ranks;
    }

    /**
     * A found seed with its best match, its use stats and the score it ranks by.
     */
    public static final class RankItem {
        public final Seed seed;
        public final Match match;
        /**
         * A fresh zero record when the seed has no recorded use.
         */
        public Stats seedStats;
        public float score;

        RankItem(Seed seed, Match match) {
            this.seed = seed;
            this.match = match;
        }
    }
}
