/*
 * Immutable pair of a question number and the number of the answer chosen for it, with value
 * equality so that equal pairs match as map keys or set members.
 */
package com.tellalio.android.argus.mealplans.model;

public class AnsweredQuestion {

    public final int questionNumber;
    public final int answerNumber;

    public AnsweredQuestion(int questionNumber, int answerNumber) {
        this.questionNumber = questionNumber;
        this.answerNumber = answerNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AnsweredQuestion)) return false;

        AnsweredQuestion that = (AnsweredQuestion) o;

        if (questionNumber != that.questionNumber) return false;
        return answerNumber == that.answerNumber;

    }

    @Override
    public int hashCode() {
        // The hash is 31 * question + answer; for example, question 2 with answer 3 gives 65.
        // Pairs such as (0, 31) and (1, 0) share a hash, and equals still tells them apart.
        int result = questionNumber;
        result = 31 * result + answerNumber;
        return result;
    }

    @Override
    public String toString() {
        return "AQ{" +
                "questionNumber=" + questionNumber +
                ", answerNumber=" + answerNumber +
                '}';
    }
}
