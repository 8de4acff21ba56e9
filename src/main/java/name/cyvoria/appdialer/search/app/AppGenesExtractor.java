/*
 * Turns an app's label and package name into weighted search genes. It makes the label with
 * separators removed (100), each later label word (80), suffixes that start at case, digit or
 * Chinese-script boundaries (70), and package segments (30). When pinyin is enabled, the whole set
 * goes through the pinyin converter before it is returned.
 */
package name.cyvoria.appdialer.search.app;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import name.cyvoria.appdialer.dictionary.Gene;
import name.cyvoria.appdialer.search.GenesExtractor;
import name.cyvoria.appdialer.search.PinyinConverter;
import name.cyvoria.appdialer.search.Seed;
import name.cyvoria.pipinyin.PiPinyin;

public class AppGenesExtractor implements GenesExtractor {

    /**
     * Package segments listed here never become genes, even when they are long enough.
     */
    private HashSet ignoredPackageParts;
    private final boolean usePinyin;

    public AppGenesExtractor(boolean usePinyin) {
        this.usePinyin = usePinyin;
        ignoredPackageParts = new HashSet();
        ignoredPackageParts.add("google");
        ignoredPackageParts.add("android");
    }

    @Override
    public final Set extractGenes(Seed seed) {
        App app = (App) seed;
        String name = app.getName();
        String pkg = app.getPackageName();

        Set genes = new HashSet();

        // For "Google Maps" this gives "GoogleMaps" at weight 100, keeping the untouched label as
        // its original text.
        String joinedName = name.replaceAll("[ .\\-/]", "");
        Gene joinedGene = new Gene(joinedName, 100);
        joinedGene.originalText = name;
        genes.add(joinedGene);

        String[] nameParts = name.split("[ .\\-/]");
        // Starts at 1 because the first word already opens the joined gene, so "Google Maps" adds
        // only "Maps" at 80.
        for (int i = 1; i < nameParts.length; ++i) {
            String part = nameParts[i];
            genes.add(new Gene(part, 80));
        }

        for (String part : nameParts) {
            addSplitGenes(part, genes);
        }

        // Add gene with package suffix
        StringTokenizer st = new StringTokenizer(pkg, ".-");
        // Drops the first segment. For "com.google.android.apps.maps" the loop then skips the
        // ignored "google" and "android" and adds "apps" and "maps" at 30.
        st.nextToken(); // Skip the head package part
        while (st.hasMoreTokens()) {
            String part = st.nextToken();
            if (part.length() >= 3 && !ignoredPackageParts.contains(part)) {
                genes.add(new Gene(part, 30));
            }
        }
        return usePinyin ? PinyinConverter.convert(genes) : genes;
    }

    private void addSplitGenes(String name, Set genes) {
        char[] chars = name.toCharArray();
        // Stops before the last character, so every suffix has at least two characters. For
        // "Fm12", index 2 sees a letter-to-digit change and adds "12"; "WhatsApp" adds "App" at
        // index 5.
        for (int index = 1; index < name.length() - 1; ++index) {
            char pre = chars[index - 1];
            char cur = chars[index];
            char next = chars[index + 1];

            boolean case1 = Character.isUpperCase(cur) && (Character.isLowerCase(pre) || Character.isLowerCase(next));
            // detect number ends
            boolean case2 = Character.isDigit(cur) && !Character.isDigit(pre) || (!Character.isDigit(cur) && Character.isDigit(pre));
            boolean case3 = usePinyin && (PiPinyin.isChinese(cur) && !PiPinyin.isChinese(pre) || (!PiPinyin.isChinese(cur) && PiPinyin.isChinese(pre)));

            if (case1 || case2 || case3) {
                genes.add(new Gene(name.substring(index), 70));
            }
        }
    }

}
