/*
 * Holds one conjugated form for display as public fields: the pronoun, the verb form, an optional
 * voice file and the conjugation type.
 */
package verbs.itipton.com.verbconjugationsandroid.fragments.display;

public class ConjugationValue implements ConjugationItem {
    public String pronoun;
    public String verb;
    public String voiceFile;
    public String conjugationType;

    public ConjugationValue(String pronoun, String verb, String voiceFile,
                            String conjugationType) {
        super();
        this.pronoun = pronoun;
        this.verb = verb;
        this.voiceFile = voiceFile;
        this.conjugationType = conjugationType;
    }

    /**
     * A null or whitespace-only voiceFile means no audio; for example " " trims to empty and gives
     * false.
     */
    public boolean hasAudio() {
        return voiceFile != null && !"".equals(voiceFile.trim());
    }
}
