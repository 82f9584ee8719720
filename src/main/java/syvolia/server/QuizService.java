/*
 * Serves the quiz over HTTP. A POST names an operation in its "function" parameter, which is
 * mapped to one Command method, and that method's string is written back as plain text. A GET only
 * gets a fixed notice.
 */
package syvolia.server;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class QuizService extends HttpServlet implements Servlet {

	private static final long serialVersionUID = 601558512128221245L;
  
	/**
	 * Maps each accepted "function" value to the case number used in doPost; keys must match
	 * exactly, including case.
	 */
	private HashMap<String,Integer> function;
	
	public QuizService() {
		function = new HashMap<String,Integer>();
		function.put("getquestions", 1);
		function.put("gethighscores", 2);
	}
    
    protected void doGet(final HttpServletRequest request, final HttpServletResponse response)
   		throws ServletException, IOException {

        response.setContentType("text/plain");
        final PrintWriter out = response.getWriter();
        out.println("This service is only provided in POST");
    }

    protected void doPost(final HttpServletRequest request, final HttpServletResponse response)
   		throws ServletException, IOException {

        final Command command = new Command();
        String data = new String();
        Integer functionId = function.get(request.getParameter("function"));
        // A missing or unknown function looks up null, which becomes 0, so the default case leaves
        // data empty and only an empty line is written.
        switch( functionId == null ? 0 : functionId ) {
	        case 1: data = command.getQuestions(request);
	        	break;
        	case 2: data = command.getHighscore(request);
        		break;
        	default: break;
        }
        response.setContentType("text/plain");
        PrintWriter out;
        out = response.getWriter();
        out.println(data);
        out.close();
    }

}
