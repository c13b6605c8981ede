/*
 * Describes the app's database as a greenDAO schema of version 1 with three entities, Cat, Lesson
 * and TestResult, and generates their classes into the directory given as args[0], which must be
 * passed. Lesson rows point at a Cat through cat_id, and that same column backs Cat's to-many
 * "lessons" relation. TestResult is not linked to the others; it refers to a test only by its
 * testId string.
 */
import org.greenrobot.greendao.generator.DaoGenerator;
import org.greenrobot.greendao.generator.Entity;
import org.greenrobot.greendao.generator.Property;
import org.greenrobot.greendao.generator.Schema;

/**
 * greenDAO schema of the app's database, run by the build (single-file launch) to write the
 * entities, their DAOs, DaoMaster and DaoSession into the directory given as the first argument.
 */
public class DaoSchema {
    public static void main(String[] args) throws Exception {
        Schema schema = new Schema(1, "com.norletro.grammar.kanji.vocabulary.japaness.entities");

        Entity cat = schema.addEntity("Cat");
        cat.addIdProperty();
        cat.addStringProperty("title");
        // notNull makes greenDAO generate img as a primitive int, which CatListViewAdapter passes
        // on as a drawable resource id.
        cat.addIntProperty("img").notNull();

        Entity lesson = schema.addEntity("Lesson");
        lesson.addIdProperty();
        // getProperty returns the cat_id Property so that the relation built below can use it as
        // Lesson's foreign key.
        Property catId = lesson.addLongProperty("cat_id").getProperty();
        lesson.addStringProperty("thumbnail");
        lesson.addStringProperty("intro");
        lesson.addStringProperty("title");
        lesson.addStringProperty("content");
        lesson.addIntProperty("published");
        lesson.addDateProperty("updated_at");
        lesson.addBooleanProperty("liked");
        // Cat's lessons are the Lesson rows whose cat_id equals the Cat's id.
        cat.addToMany(lesson, catId).setName("lessons");

        Entity testResult = schema.addEntity("TestResult");
        testResult.addIdProperty();
        testResult.addStringProperty("testId");
        testResult.addStringProperty("answers");
        testResult.addIntProperty("result").notNull();
        testResult.addDateProperty("updated_at");

        // The output directory is created first so that generation has somewhere to write.
        new java.io.File(args[0]).mkdirs();
        new DaoGenerator().generateAll(schema, args[0]);
    }
}
