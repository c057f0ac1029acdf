package belroria.util.visitor;

import org.htmlparser.Node;
import org.htmlparser.Parser;
import org.htmlparser.Tag;
import org.htmlparser.util.ParserException;
import org.htmlparser.visitors.NodeVisitor;

/** Extract content from given HTML document.
 * 
 *
 */
class ContentExtractor {
	
	Parser htmlParser = new Parser();
	
	Node root = null;
	
	/**
	 * Rewrites img and a tags in place, then returns the HTML of the first tag visited, or the input when it holds no tag.
	 */
	public String extractContent(String html, String baseDirectory) throws ParserException {
		
		// root is a field, so it is reset to keep a previous call's tree from being returned.
		root = null;
		htmlParser.setInputHTML(html);
		
		
		htmlParser.visitAllNodesWith(new NodeVisitor() {
			public void visitTag(Tag tag) {
				
				if(root == null) 
					root = tag;

				String tn = tag.getTagName().toLowerCase();
				if(tn.equals("div")) {
					if(tag.getAttribute("id") != null && tag.getAttribute("id").equals("hm_content")) {
					}
				}
				else if(tn.equals("img")) {
					
					// Only relative sources are prefixed, e.g. "img/a.gif" with base "lessons"
					// becomes "lessons/img/a.gif".
					if(tag.getAttribute("src") != null && ! tag.getAttribute("src").startsWith("/")) {
						String nf = baseDirectory + "/" + tag.getAttribute("src");
						tag.setAttribute("src", nf);
					}
				}
				else if(tn.equals("a")) {
					String url = tag.getAttribute("href");
					// Links containing "void", or equal to "#", are left untouched.
					boolean isHelpLink =  (url != null && url.indexOf("void") == -1 && !url.equals("#"));
					if(isHelpLink) {
						if(! url.startsWith("/")) 
							tag.setAttribute("onclick", "doLoadResource('review','topics/" + url + "');return false;");
						else
							tag.setAttribute("onclick", "window.open('" + url + "')");
					}
					
				}
			}
		});
		
		// without any tag the input has nothing to rewrite and is returned as it is
		return root == null ? html : root.toHtml();
	}
	
	@SuppressWarnings("unused")
	private Node getDocumentNode(Node nl) {
		
		Node parent = nl;
		while(parent.getParent() != null) {
			parent = parent.getParent();
		}
		
		return parent;
	}
}
