package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zendalix.enjoin.model.Answer;
import com.zendalix.enjoin.model.AnswerSet;
import com.zendalix.enjoin.model.Question;

import java.util.ArrayList;

/**
 * The answers of the questionnaire being filled in, per question id: the text of a text question
 * or the chosen choice ids. They stay until the questionnaire is sent or left (clear).
 */
public final class AnswerStore extends SQLiteOpenHelper {

    private static final String TABLE = "answers";

    public AnswerStore(Context context) {
        super(context, "answers.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No key: a question has one row per answer, several for multiple choice.
        db.execSQL("CREATE TABLE answers (question_id TEXT, type TEXT, answer TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** True when the question has a non-empty answer. */
    public boolean isAnswered(String questionId) {
        for (String answer : getAnswers(questionId)) {
            // Null and empty answers do not count.
            if (answer != null && !answer.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<String> getAnswers(String questionId) {
        ArrayList<String> answers = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"answer"}, "question_id = ?",
                new String[]{questionId}, null, null, "rowid");
        while (cursor.moveToNext()) {
            answers.add(cursor.getString(0));
        }
        cursor.close();
        return answers;
    }

    /** Replaces the stored answers of the question with question.getAnswers(). */
    public void saveQuestion(Question question) {
        // Cleared first so saving again does not duplicate rows; a null answer list leaves the
        // question with none.
        clearAnswers(question.getId());
        if (question.getAnswers() != null) {
            for (String answer : question.getAnswers()) {
                saveAnswer(question.getId(), question.getType(), answer);
            }
        }
    }

    public void saveAnswer(String questionId, String type, String answer) {
        ContentValues values = new ContentValues();
        values.put("question_id", questionId);
        values.put("type", type);
        values.put("answer", answer);
        getWritableDatabase().insert(TABLE, null, values);
    }

    /** Removes a chosen choice (choice ids are unique). */
    public void removeAnswer(String choiceId) {
        // Matches by value across all questions, so it is meant for choice ids only.
        getWritableDatabase().delete(TABLE, "answer = ?", new String[]{choiceId});
    }

    public void clearAnswers(String questionId) {
        getWritableDatabase().delete(TABLE, "question_id = ?", new String[]{questionId});
    }

    /** Fills the set with one answer per stored answer, and a null answer for an unanswered question. */
    public void saveAnswers(AnswerSet answerSet, ArrayList<Question> questions) {
        ArrayList<Answer> answers = new ArrayList<>();
        for (Question question : questions) {
            ArrayList<String> stored = getAnswers(question.getId());
            // An unanswered question still gets one answer, with null, so every question is in the
            // set. A stored empty string is sent as "", not null.
            if (stored.isEmpty()) {
                answers.add(new Answer(question.getId(), null));
            }
            for (String answer : stored) {
                answers.add(new Answer(question.getId(), answer));
            }
        }
        answerSet.setAnswers(answers);
    }

    public void clear() {
        // Removes the answers of every question.
        getWritableDatabase().delete(TABLE, null, null);
    }
}
