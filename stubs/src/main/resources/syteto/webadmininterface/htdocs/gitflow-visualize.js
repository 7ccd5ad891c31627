/*
 * Stand-in for gitflow-visualize.js (a commit-graph drawing library that no package registry
 * serves). It offers the one call the git history page makes, GitFlowVisualize.draw(element,
 * options): it asks options.dataCallback for the branches and commits and shows the commits as a
 * plain list, newest first, one row each: a dot (two for a merge), id, message, author, time and
 * parents.
 */
var GitFlowVisualize = {
	draw: function (element, options) {
		options.dataCallback(function (data) {
			var table = document.createElement("table");
			table.setAttribute("cellpadding", "3");
			var commits = [];
			for (var i = 0; i < data.commits.length; i++)
				commits = commits.concat(data.commits[i].values);
			for (var j = 0; j < commits.length; j++) {
				var c = commits[j];
				var parents = [];
				for (var k = 0; k < (c.parents || []).length; k++)
					parents.push(c.parents[k].id);
				var cells = [parents.length > 1 ? "\u25CF\u25CF" : "\u25CF", c.id, c.message, c.author.displayName + " <" + c.author.emailAddress + ">",
					new Date(c.authorTimestamp).toLocaleString(), parents.length ? "\u2190 " + parents.join(", ") : ""];
				var tr = table.insertRow(-1);
				for (var n = 0; n < cells.length; n++)
					tr.insertCell(-1).textContent = cells[n];
			}
			element.appendChild(table);
		});
	}
};
