package JNI;

// Stand-in for the native library clucene, which can't be had: a Robolectric shadow of CLuceneJNI
// (registered in robolectric.properties) whose native index and search hand the work to Apache
// Lucene. Each file is indexed under its id; its words are lower-cased, freed of a French elision
// (l', d', qu'...) and folded as CLuceneJNI.toLuceneReadableString folds the query; each hit is
// the JSON that JNISearchResult.fromJSON reads, its path being the id of the file that holds it.

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.fr.FrenchAnalyzer;
import org.apache.lucene.analysis.standard.StandardTokenizer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.util.ElisionFilter;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.FieldType;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexOptions;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.MultiBits;
import org.apache.lucene.index.MultiTerms;
import org.apache.lucene.index.PostingsEnum;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.DocIdSetIterator;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Bits;
import org.apache.lucene.util.BytesRef;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CLuceneJNI.class)
public class ShadowCLuceneJNI {

    private static final String ID = "id";
    private static final String TEXT = "text";

    /** Loads no native library. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /** Indexes each (path, id) pair; the callback, if any, gets the share of files done (0 to 1). */
    @Implementation
    protected static boolean IndexFiles(String indexFolder, String[] pathDocIdCouple, boolean create,
            JNIIndexCallback callback) {
        FieldType textType = new FieldType(TextField.TYPE_NOT_STORED);
        textType.setIndexOptions(IndexOptions.DOCS_AND_FREQS_AND_POSITIONS_AND_OFFSETS);
        IndexWriterConfig config = new IndexWriterConfig(new FoldingAnalyzer()).setOpenMode(
                create ? IndexWriterConfig.OpenMode.CREATE : IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
        try (Directory directory = FSDirectory.open(Paths.get(indexFolder));
                IndexWriter writer = new IndexWriter(directory, config)) {
            for (int i = 0; i < pathDocIdCouple.length; i += 2) {
                Document doc = new Document();
                doc.add(new StringField(ID, pathDocIdCouple[i + 1], Field.Store.YES));
                String text = new String(Files.readAllBytes(Paths.get(pathDocIdCouple[i])), UTF_8);
                doc.add(new Field(TEXT, text, textType));
                writer.updateDocument(new Term(ID, pathDocIdCouple[i + 1]), doc);
                if (callback != null) {
                    callback.onProgress((i + 2f) / pathDocIdCouple.length);
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Every place of the word in the indexed files, as JSON; null when there is no index. */
    @Implementation
    protected static ByteArrayWrapper[] SearchWord(String indexFolder, String word) {
        List<ByteArrayWrapper> hits = new ArrayList<>();
        try (Directory directory = FSDirectory.open(Paths.get(indexFolder));
                IndexReader reader = DirectoryReader.open(directory);
                TokenStream words = new FoldingAnalyzer().tokenStream(TEXT, word)) {
            Bits liveDocs = MultiBits.getLiveDocs(reader);
            CharTermAttribute term = words.addAttribute(CharTermAttribute.class);
            words.reset();
            while (words.incrementToken()) {
                PostingsEnum postings = MultiTerms.getTermPostingsEnum(reader, TEXT, new BytesRef(term),
                        PostingsEnum.OFFSETS);
                while (postings != null && postings.nextDoc() != DocIdSetIterator.NO_MORE_DOCS) {
                    if (liveDocs != null && !liveDocs.get(postings.docID())) {
                        continue;
                    }
                    String id = reader.storedFields().document(postings.docID()).get(ID);
                    for (int i = 0; i < postings.freq(); i++) {
                        JSONObject hit = new JSONObject().put("path", id).put("term", term.toString())
                                .put("position", postings.nextPosition())
                                .put("offsetStart", postings.startOffset())
                                .put("offsetEnd", postings.endOffset());
                        hits.add(new ByteArrayWrapper(hit.toString().getBytes(UTF_8)));
                    }
                }
            }
            words.end();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
        return hits.toArray(new ByteArrayWrapper[0]);
    }

    /** Standard words, lower-cased, without their elision, then folded by CLuceneJNI.toLuceneReadableString. */
    private static class FoldingAnalyzer extends Analyzer {
        @Override
        protected TokenStreamComponents createComponents(String fieldName) {
            Tokenizer words = new StandardTokenizer();
            return new TokenStreamComponents(words, new TokenFilter(new ElisionFilter(new LowerCaseFilter(words), FrenchAnalyzer.DEFAULT_ARTICLES)) {
                private final CharTermAttribute term = addAttribute(CharTermAttribute.class);

                @Override
                public boolean incrementToken() throws IOException {
                    if (!input.incrementToken()) {
                        return false;
                    }
                    String folded = CLuceneJNI.toLuceneReadableString(term.toString());
                    term.setEmpty().append(folded);
                    return true;
                }
            });
        }
    }
}
