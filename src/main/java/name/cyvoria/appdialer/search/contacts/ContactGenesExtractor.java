/*
 * Turns a contact's display name and phone numbers into weighted search genes. Name genes come
 * first and are converted to pinyin when enabled; digit-only phone genes are added afterwards, so
 * numbers never pass through the converter. A null display name gives an empty set, with no phone
 * genes either.
 */
package name.cyvoria.appdialer.search.contacts;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import name.cyvoria.appdialer.dictionary.Gene;
import name.cyvoria.appdialer.search.GenesExtractor;
import name.cyvoria.appdialer.search.PinyinConverter;
import name.cyvoria.appdialer.search.Seed;

public class ContactGenesExtractor implements GenesExtractor {

    private final boolean usePinyin;

    public ContactGenesExtractor(boolean usePinyin) {
        this.usePinyin = usePinyin;
    }

    @Override
    public final Set extractGenes(Seed seed) {
        Contact contact = (Contact) seed;
        Set genes = new HashSet();
        String fullName = contact.getDisplayName();
        if (fullName != null) {
            String[] nameParts = fullName.split("[ .\\-/]");

            // First add all parts except the first one separately
            for (int i = 1; i < nameParts.length; ++i) {
                String part = nameParts[i];
                genes.add(new Gene(part, 100));
            }

            // Then joined name
            String joinedFullName = fullName.replaceAll("[ .\\-/]", "");
            Gene fullNameGene = new Gene(joinedFullName, 100);
            fullNameGene.originalText = fullName;
            genes.add(fullNameGene);

            // Add pinyin transcription when enabled
            if (usePinyin) {
                genes = PinyinConverter.convert(genes);
            }

            for (String ph : (List<String>) contact.getPhoneNumbersCopy()) {
                if (ph != null) {
                    // "+1 (555) 010-2000" becomes "15550102000" at weight 50; a number with no
                    // digits adds nothing.
                    String phoneNumberPart = ph.replaceAll("[^0-9]", "");
                    if (!TextUtils.isEmpty(phoneNumberPart)) {
                        genes.add(new Gene(phoneNumberPart, 50));
                    }
                }
            }
        }
        return genes;
    }
}
