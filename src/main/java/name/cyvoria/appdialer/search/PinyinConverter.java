package name.cyvoria.appdialer.search;

import java.util.HashSet;
import java.util.Set;

import name.cyvoria.appdialer.dictionary.Gene;
import name.cyvoria.pipinyin.PiPinyin;

/**
 * Adds pinyin spellings of genes written in Chinese characters, so they can be typed.
 */
public final class PinyinConverter {

    private PinyinConverter() {
    }

    /**
     * Loads the pinyin table now, so that the first conversion does not wait for it.
     */
    public static void init() {
        PiPinyin.toPinyin('\u4e2d');
    }

    /**
     * Returns the genes plus, for each gene holding Chinese characters, a gene of the same weight
     * spelled in pinyin whose originalText is the Chinese text shown in the label.
     */
    public static Set convert(Set genes) {
        Set result = new HashSet(genes);
        for (Object o : genes) {
            Gene gene = (Gene) o;
            StringBuilder spelling = new StringBuilder();
            boolean chinese = false;
            for (char c : gene.text.toCharArray()) {
                String pinyin = PiPinyin.isChinese(c) ? PiPinyin.toPinyin(c) : null;
                chinese |= pinyin != null;
                spelling.append(pinyin != null ? pinyin : String.valueOf(c));
            }
            if (chinese) {
                Gene pinyinGene = new Gene(spelling.toString(), gene.weight);
                pinyinGene.originalText = gene.originalText != null ? gene.originalText : gene.text;
                result.add(pinyinGene);
            }
        }
        return result;
    }
}
