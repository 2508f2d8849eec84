/*
 * Holds one dictionary row for result lists: id, word, meaning, favorite flag and a distance
 * value, with identity decided by id alone.
 */
package dictionary.japanese;

class SearchResult{

    private int id;
    private String word;
    private String meaning;
    private int favorite;
    private int distance;

    /**
     * Placeholder result that carries error text instead of a real row.
     */
    SearchResult(){
        id = 0;
        word = "Error";
        meaning = "Report the error";
        favorite = 0;
        distance = 0;
    }

    /**
     * The trimming constructors and setters call trim, so word and meaning must not be null there.
     */
    SearchResult(int id,String word, String meaning){
        this.id = id;
        this.word = word.trim();
        this.meaning = meaning.trim();
    }

    /**
     * Used for rows without a meaning; distance is set to -1 here, unlike the other constructors.
     */
    SearchResult(int id, String word, int favorite){
        this.id = id;
        this.word = word.trim();
        this.favorite = favorite;
        distance = -1;
    }

    /**
     * Unlike the others, this constructor stores the word as given, without trimming.
     */
    SearchResult(int id, String word, int favorite, int distance){
        this.id = id;
        this.favorite = favorite;
        this.distance = distance;
        this.word = word;
    }

    int getId(){
        return id;
    }

    String getWord(){
        return word;
    }

    String getMeaning(){
        return meaning;
    }

    int getFavorite(){
        return favorite;
    }

    int getDistance(){
        return distance;
    }

    void setId(int id){
        this.id = id;
    }

    void setWord(String word){
        this.word = word.trim();
    }

    void setMeaning(String meaning){
        this.meaning = meaning.trim();
    }

    void setFavorite(int favorite){
        this.favorite = favorite;
    }

    void setDistance(int distance){
        this.distance = distance;
    }
    @Override
    public boolean equals(Object object) {
        // Equality and hashCode use only id, so two results with the same id but different text
        // count as one in sets and list lookups.
        return object instanceof SearchResult && ((SearchResult) object).id==this.id;
    }
    @Override
    public int hashCode() {
        return this.id;
    }
}
