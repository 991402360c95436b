/*
 * Carries a face match's answer: an error, or a similarity with a matched verdict. The builder
 * sets fields on one instance and build returns that instance. Fields left unset keep Java's
 * defaults: null, 0.0 and false.
 */
package match;

/**
 * The answer of a face match: the similarity and the verdict, or the error.
 */
public class MatchResult {

    public Exception error;
    public double similarity;
    public boolean matched;

    public static class MatchResultBuilder {

        private final MatchResult result = new MatchResult();

        public MatchResultBuilder setError(Exception error) {
            result.error = error;
            return this;
        }

        public MatchResultBuilder setSimilarity(double similarity) {
            result.similarity = similarity;
            return this;
        }

        public MatchResultBuilder setMatched(boolean matched) {
            result.matched = matched;
            return this;
        }

        public MatchResult build() {
            return result;
        }
    }
}
