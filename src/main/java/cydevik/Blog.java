package cydevik;

/**
 * This class represents a blog.
 */
public class Blog {
    private String url; // address of the blog
    private String destination; // download destination directory (D:\Photos\ or /home/photos/)
    int nbrePages;              // number of pages in blog
    
    /**
     * Values are kept as given. Frame always passes a destination ending with the platform's
     * separator, so it can be used directly as a path prefix.
     */
    public Blog(String url, String destination, int pages){
        this.url = url;
        this.destination = destination;
        this.nbrePages = pages;
    }
    
    public String getUrl(){
        return this.url;
    }
    
    public String getDestination(){
        return this.destination;
    }
    
    public int getNbPages(){
        return this.nbrePages;
    }
}
